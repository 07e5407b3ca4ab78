// Stand-in for Minecraft's game window: a real GLFW window with no client API.
package com.mojang.blaze3d.platform;

import static org.lwjgl.glfw.GLFW.*;

import java.nio.IntBuffer;

import org.lwjgl.glfw.GLFWVidMode;
import org.lwjgl.system.MemoryStack;

public final class Window {
    private final long handle;
    private int windowedX;
    private int windowedY;
    private int windowedWidth;
    private int windowedHeight;

    public Window(int width, int height, String title) {
        if (!glfwInit()) {
            throw new IllegalStateException("Unable to initialize GLFW (is there a display?)");
        }
        glfwDefaultWindowHints();
        glfwWindowHint(GLFW_CLIENT_API, GLFW_NO_API);
        handle = glfwCreateWindow(width, height, title, 0L, 0L);
        if (handle == 0L) {
            throw new IllegalStateException("Unable to create the GLFW window");
        }
        glfwShowWindow(handle);
    }

    public long getWindow() {
        return handle;
    }

    public int getX() {
        // Queries GLFW on every call, whereas Minecraft's Window returns a position field that its
        // move callback keeps up to date.
        return read(true)[0];
    }

    public int getY() {
        return read(true)[1];
    }

    public int getWidth() {
        return read(false)[0];
    }

    public int getHeight() {
        return read(false)[1];
    }

    private int[] read(boolean position) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer a = stack.mallocInt(1);
            IntBuffer b = stack.mallocInt(1);
            if (position) {
                glfwGetWindowPos(handle, a, b);
            } else {
                glfwGetWindowSize(handle, a, b);
            }
            return new int[]{a.get(0), b.get(0)};
        }
    }

    public boolean isFullscreen() {
        return glfwGetWindowMonitor(handle) != 0L;
    }

    public void toggleFullScreen() {
        if (isFullscreen()) {
            glfwSetWindowMonitor(handle, 0L, windowedX, windowedY, windowedWidth, windowedHeight, GLFW_DONT_CARE);
            return;
        }
        windowedX = getX();
        windowedY = getY();
        windowedWidth = getWidth();
        windowedHeight = getHeight();
        long monitor = glfwGetPrimaryMonitor();
        GLFWVidMode mode = glfwGetVideoMode(monitor);
        glfwSetWindowMonitor(handle, monitor, 0, 0, mode.width(), mode.height(), mode.refreshRate());
    }

    public void setWindowed(int width, int height) {
        if (isFullscreen()) {
            toggleFullScreen();
        }
        glfwSetWindowSize(handle, width, height);
    }

    public void close() {
        glfwDestroyWindow(handle);
    }
}
