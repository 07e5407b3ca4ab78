// Stand-in for Minecraft's client main. It plays the host's part: loads the mod from META-INF/mods.toml the way
// Forge would, joins a small single-player world with a house, and lets a player act by typed lines from
// standard input (see README.md). It is not the game: nothing is rendered but screens, drawn with Java2D.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

import org.lwjgl.glfw.GLFW;

public final class Main {
    public static final long DEFAULT_SEED = 1021L;
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private final Minecraft minecraft;
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();

    private Main(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * Takes the optional first argument as the world seed, whereas Minecraft's Main parses named
     * options such as --username. It then runs one typed action per input line until quit or end
     * of input.
     */
    public static void main(String[] args) throws Exception {
        Main client = start(args.length > 0 ? Long.parseLong(args[0]) : DEFAULT_SEED, new File("run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (client.minecraft.isRunning() && (line = in.readLine()) != null && client.run(line)) {
            // each line is one action
        }
    }

    public static Main start(long seed, File gameDirectory) throws Exception {
        Files.createDirectories(gameDirectory.toPath());
        if (Minecraft.getInstance() != null) {
            Minecraft.getInstance().getWindow().close();
        }
        Main client = new Main(new Minecraft(gameDirectory));
        client.loadMod();
        client.joinWorld(seed);
        return client;
    }

    public Minecraft minecraft() {
        return minecraft;
    }

    private void loadMod() throws Exception {
        URL toml = Main.class.getClassLoader().getResource("META-INF/mods.toml");
        if (toml == null) {
            throw new IllegalStateException("No META-INF/mods.toml on the classpath");
        }
        Matcher matcher = MOD_ID.matcher(new String(toml.openStream().readAllBytes(), StandardCharsets.UTF_8));
        // Only the first modId in mods.toml is loaded, while Forge loads every mods entry that the
        // file lists.
        if (!matcher.find()) {
            throw new IllegalStateException("No modId in " + toml);
        }
        String modId = matcher.group(1);
        List<Class<?>> classes = scan(Path.of(toml.toURI()).getParent().getParent());

        IEventBus modBus = new EventBus();
        MinecraftForge.EVENT_BUS = new EventBus();
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) {
                // Requires a constructor taking FMLJavaModLoadingContext. Forge also accepts a mod
                // class with a no-argument constructor, which would throw NoSuchMethodException
                // here.
                type.getConstructor(FMLJavaModLoadingContext.class).newInstance(new FMLJavaModLoadingContext(modBus));
            }
        }
        // A single RegisterEvent goes out after every mod is built, where Forge fires one per
        // registry.
        modBus.post(new RegisterEvent());
        for (Class<?> type : classes) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null && subscriber.modid().equals(modId) && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
            }
        }
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(commands));
    }

    private static List<Class<?>> scan(Path root) throws IOException {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace(File.separatorChar, '.');
                try {
                    classes.add(Class.forName(name.substring(0, name.length() - 6), false, Main.class.getClassLoader()));
                } catch (ClassNotFoundException | LinkageError e) {
                    // not a loadable class of this root
                }
            }
        }
        return classes;
    }

    private void joinWorld(long seed) {
        ClientLevel level = new ClientLevel(seed);
        buildHouse(level);
        level.setDayTime(1000L);
        LocalPlayer player = new LocalPlayer(level, new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player"));
        player.moveTo(0.5, 1.0, 0.5, 0.0f, 0.0f);
        level.addFreshEntity(player);
        minecraft.joinSingleplayer(level, player, seed);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    // A 9x9 house around the spawn at 0,1,0: cobblestone floor, plank walls and roof, three windows and a door.
    private static void buildHouse(ClientLevel level) {
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                level.setBlock(new BlockPos(x, 0, z), Blocks.COBBLESTONE.defaultBlockState());
                level.setBlock(new BlockPos(x, 4, z), Blocks.OAK_PLANKS.defaultBlockState());
                for (int y = 1; y <= 3 && (Math.abs(x) == 4 || Math.abs(z) == 4); y++) {
                    level.setBlock(new BlockPos(x, y, z), Blocks.OAK_PLANKS.defaultBlockState());
                }
            }
        }
        for (BlockPos window : List.of(new BlockPos(-4, 2, 0), new BlockPos(4, 2, 0), new BlockPos(0, 2, 4))) {
            level.setBlock(window, Blocks.GLASS.defaultBlockState());
        }
        level.setBlock(new BlockPos(0, 1, -4), Blocks.OAK_DOOR.defaultBlockState().setValue(DoorBlock.FACING, Direction.NORTH));
        level.setBlock(new BlockPos(0, 2, -4), Blocks.OAK_DOOR.defaultBlockState().setValue(DoorBlock.FACING, Direction.NORTH));
        level.setBlock(new BlockPos(2, 1, 2), Blocks.CHEST.defaultBlockState());
        level.setBlock(new BlockPos(-2, 1, 2), Blocks.CRAFTING_TABLE.defaultBlockState());
        level.setBlock(new BlockPos(2, 1, -2), Blocks.RED_BED.defaultBlockState()
                .setValue(BedBlock.FACING, Direction.SOUTH).setValue(BedBlock.PART, BedPart.FOOT));
        level.setBlock(new BlockPos(2, 1, -1), Blocks.RED_BED.defaultBlockState()
                .setValue(BedBlock.FACING, Direction.SOUTH).setValue(BedBlock.PART, BedPart.HEAD));
    }

    /** Runs one input line; false once the line is {@code quit}. */
    public boolean run(String line) {
        minecraft.say("> " + line);
        String[] words = line.trim().split("\\s+");
        LocalPlayer player = minecraft.player;
        switch (words[0]) {
            case "quit" -> {
                return false;
            }
            case "tick" -> tick(Integer.parseInt(words[1]));
            case "click" -> click(line.trim().substring("click".length()).trim());
            case "screenshot" -> screenshot(words[1]);
            case "give" -> give(words[1]);
            case "select" -> player.getInventory().selected = Integer.parseInt(words[1]);
            case "sneak" -> player.setShiftKeyDown("on".equals(words[1]));
            // Calls the held item's use directly, skipping MultiPlayerGameMode and the
            // RightClickItem event that Forge fires in the game.
            case "use" -> use(player);
            // Posts RightClickBlock only. Nothing afterwards calls the block's or the item's own
            // use, as the game would when the event is not cancelled.
            case "useon" -> MinecraftForge.EVENT_BUS.post(
                    new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, blockPos(words)));
            case "break" -> minecraft.gameMode.destroyBlock(blockPos(words));
            case "tp" -> player.setPos(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
            case "look" -> {
                player.setYRot(Float.parseFloat(words[1]));
                player.setXRot(Float.parseFloat(words[2]));
            }
            case "hurt" -> player.setHealth(player.getHealth() - Float.parseFloat(words[1]));
            case "inventory" -> inventory(player.getInventory());
            case "world" -> world(player);
            default -> {
                if (line.startsWith("/")) {
                    command(line.substring(1));
                } else {
                    minecraft.say("Unknown input: " + line);
                }
            }
        }
        return true;
    }

    private static BlockPos blockPos(String[] words) {
        return new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }

    private void tick(int count) {
        for (int i = 0; i < count && minecraft.isRunning(); i++) {
            GLFW.glfwPollEvents();
            minecraft.level.tickTime();
            for (Entity entity : minecraft.level.entitiesForRendering()) {
                if (entity instanceof LivingEntity living) {
                    living.tickEffects();
                }
            }
            // START and END are posted back to back after the level's time and effects have
            // ticked. In the game, START comes before the tick's work and END after it.
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }
    }

    private void click(String label) {
        if (minecraft.screen != null) {
            for (Button button : minecraft.screen.children()) {
                if (button.getMessage().getString().toLowerCase(Locale.ROOT).contains(label.toLowerCase(Locale.ROOT))) {
                    button.onPress();
                    return;
                }
            }
        }
        minecraft.say("No button: " + label);
    }

    private void screenshot(String name) {
        // Draws only the open screen, at GUI scale 2, into an 854x480 image, where Minecraft
        // captures the full framebuffer.
        BufferedImage image = new BufferedImage(Minecraft.GUI_WIDTH * 2, Minecraft.GUI_HEIGHT * 2, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.scale(2.0, 2.0);
        if (minecraft.screen != null) {
            minecraft.screen.render(new GuiGraphics(graphics), 0, 0, 0.0f);
        }
        graphics.dispose();
        File file = new File(minecraft.gameDirectory, "screenshots/" + name + ".png");
        try {
            Files.createDirectories(file.getParentFile().toPath());
            ImageIO.write(image, "png", file);
            minecraft.say("Saved screenshot as " + file.getPath());
        } catch (IOException e) {
            minecraft.say("Couldn't save screenshot: " + e.getMessage());
        }
    }

    private void use(LocalPlayer player) {
        ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
        if (!held.isEmpty()) {
            held.getItem().use(minecraft.level, player, InteractionHand.MAIN_HAND);
        }
    }

    private void give(String id) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        if (item == null) {
            minecraft.say("Unknown item: " + id);
        } else {
            minecraft.player.getInventory().add(new ItemStack(item));
        }
    }

    private void inventory(Inventory inventory) {
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.isEmpty()) {
                continue;
            }
            minecraft.say("[inventory] " + slot + ": " + stack.getHoverName().getString());
            List<Component> tooltip = new ArrayList<>();
            stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, tooltip, TooltipFlag.NORMAL);
            tooltip.forEach(lineOf -> minecraft.say("[inventory]   " + lineOf.getString()));
        }
    }

    private void world(LocalPlayer player) {
        ClientLevel level = minecraft.level;
        Window window = minecraft.getWindow();
        List<String> effects = player.getActiveEffectsMap().values().stream()
                .map(effect -> effect.getEffect().name() + ":" + effect.getDuration()).toList();
        List<String> entities = level.entitiesForRendering().stream().filter(entity -> entity != player)
                .map(entity -> entity.getType() + "#" + entity.getId() + "@" + entity.blockPosition()
                        + (entity.isInvisible() ? " invisible" : "")).toList();
        minecraft.say("[world] day=" + level.getDayTime() + " pos=" + player.blockPosition() + " health=" + player.getHealth()
                + " effects=" + effects + " entities=" + entities + " particles=" + level.getParticleCount()
                + " window=" + window.getX() + "," + window.getY() + " " + window.getWidth() + "x" + window.getHeight()
                + " floating=" + (GLFW.glfwGetWindowAttrib(window.getWindow(), GLFW.GLFW_FLOATING) == GLFW.GLFW_TRUE)
                + " clipboard=" + minecraft.keyboardHandler.getClipboard());
    }

    private void command(String input) {
        try {
            commands.execute(input, new CommandSourceStack());
        } catch (CommandSyntaxException e) {
            minecraft.say(e.getMessage());
        }
    }
}
