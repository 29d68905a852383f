// The stand-in game: loads the mod as NeoForge would, keeps one integrated server and this client,
// runs ticks and frames, and carries packets and synced attachments between the two sides.
package standin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.tr7zw.firstperson.api.FirstPersonAPI;

import io.netty.buffer.Unpooled;

import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Host {
    private static final String MOD_PACKAGE = "com.example.secondchapter";
    private static Host current;
    private final Consumer<String> out;
    private final Set<String> mods;
    private final IEventBus modBus = BusBuilder.builder().build();
    private final IEventBus gameBus = BusBuilder.builder().build();
    private final Set<BlockPos> blocks = new HashSet<>();
    private final MinecraftServer server;
    private final Map<ResourceKey<Level>, Level> serverLevels = new HashMap<>();
    private final Map<ResourceKey<Level>, Level> clientLevels = new HashMap<>();
    private final Map<ResourceLocation, PayloadRegistrar.Registration<?>> payloads = new HashMap<>();
    private final Map<String, KeyMapping> keys = new HashMap<>();
    /** Held input by player name: forward, strafe (+ left), jump for the next tick. */
    private final Map<String, float[]> inputs = new HashMap<>();
    private final Queue<Runnable> work = new ArrayDeque<>();
    private final Minecraft minecraft = new Minecraft();
    private long gameTime;

    public Host(Set<String> extraMods, Consumer<String> out) {
        this.out = out;
        this.server = new MinecraftServer(out);
        mods = new HashSet<>(extraMods);
        mods.add("secondchapter");
    }

    public static Host current() {
        return current;
    }

    public Minecraft minecraft() {
        return minecraft;
    }

    public Host load() throws ReflectiveOperationException, java.io.IOException, URISyntaxException {
        current = this;
        ModList.load(mods);
        NeoForge.EVENT_BUS = gameBus;
        List<Class<?>> classes = scan();
        for (Class<?> type : classes) {
            if (type.isAnnotationPresent(Mod.class)) {
                // Each mod class is built with the single mod bus. NeoForge can also pass other
                // arguments, such as the mod container or the dist, but here only an IEventBus
                // constructor is used.
                type.getConstructor(IEventBus.class).newInstance(modBus);
            }
        }
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null) {
                (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : gameBus).register(type);
            }
        }
        // The mod bus gets only these five events, in this fixed order. No other loading events
        // are sent.
        for (Event event : List.of(new RegisterEvent(), new RegisterPayloadHandlersEvent(payloads),
                new RegisterKeyMappingsEvent(keys), new EntityRenderersEvent.AddLayers(new EntityRendererProvider.Context()),
                new FMLClientSetupEvent())) {
            modBus.post(event);
        }
        keys.values().forEach(key -> key.setDown(false));
        return this;
    }

    private static List<Class<?>> scan() throws java.io.IOException, URISyntaxException, ClassNotFoundException {
        List<Class<?>> classes = new ArrayList<>();
        ClassLoader loader = Host.class.getClassLoader();
        for (java.net.URL url : java.util.Collections.list(loader.getResources(MOD_PACKAGE.replace('.', '/')))) {
            Path root = Path.of(url.toURI());
            List<Path> files;
            try (var walk = Files.walk(root)) {
                files = walk.filter(file -> file.toString().endsWith(".class")).sorted().toList();
            }
            for (Path file : files) {
                String relative = root.relativize(file).toString().replace(java.io.File.separatorChar, '.');
                classes.add(Class.forName(MOD_PACKAGE + "." + relative.substring(0, relative.length() - 6), false, loader));
            }
        }
        return classes;
    }

    public Level level(ResourceKey<Level> dimension, boolean client) {
        return (client ? clientLevels : serverLevels).computeIfAbsent(dimension,
                key -> new Level(key, client ? null : server, blocks, () -> gameTime));
    }

    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers();
    }

    private java.util.Optional<ServerPlayer> find(String name) {
        return players().stream().filter(player -> player.getName().getString().equals(name)).findFirst();
    }

    public ServerPlayer player(String name) {
        return find(name).orElseThrow(() -> new IllegalArgumentException("no player " + name));
    }

    public void join(String name, Vec3 at) {
        if (find(name).isPresent()) {
            throw new IllegalArgumentException(name + " is already here");
        }
        ServerPlayer player = new ServerPlayer(level(Level.OVERWORLD, false), UUID.nameUUIDFromBytes(name.getBytes()), name);
        spawn(player, at);
        // Joining skips the login handshake. The player is placed straight into both sides and the
        // login event fires after that.
        gameBus.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Adds a server player and its client copy; the first player is this client's own. */
    private void spawn(ServerPlayer player, Vec3 at) {
        place(player, at);
        player.level().players().add(player);
        players().add(player);
        Level clientLevel = level(player.level().dimension(), true);
        boolean local = minecraft.player == null || minecraft.player.getUUID().equals(player.getUUID());
        String name = player.getName().getString();
        AbstractClientPlayer copy = local ? new LocalPlayer(clientLevel, player.getUUID(), name, player.getId())
                : new AbstractClientPlayer(clientLevel, player.getUUID(), name, player.getId()) { };
        player.clientCopy = copy;
        clientLevel.players().add(copy);
        if (local) {
            minecraft.player = (LocalPlayer) copy;
            minecraft.level = clientLevel;
        }
        copyToClient(player);
    }

    private static void place(ServerPlayer player, Vec3 at) {
        player.teleportTo(at.x, at.y, at.z);
        player.xo = at.x;
        player.yo = at.y;
        player.zo = at.z;
    }

    private void remove(ServerPlayer player) {
        player.level().players().remove(player);
        players().remove(player);
        player.discard();
        player.clientCopy.level().players().remove(player.clientCopy);
        player.clientCopy.discard();
        if (player.clientCopy == minecraft.player) {
            minecraft.player = null;
        }
    }

    public void leave(String name) {
        ServerPlayer player = player(name);
        gameBus.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        remove(player);
    }

    /** A dead player comes back at the world spawn as a new entity with the same UUID. */
    public void respawn(String name) {
        ServerPlayer original = player(name);
        if (original.isAlive()) {
            throw new IllegalArgumentException(name + " is not dead");
        }
        remove(original);
        ServerPlayer player = new ServerPlayer(level(Level.OVERWORLD, false), original.getUUID(), name);
        // Vanilla respawns a player at a bed or at the level's spawn point, but here the player
        // always comes back at the origin of the overworld.
        spawn(player, Vec3.ZERO);
        gameBus.post(new PlayerEvent.Clone(player, original));
    }

    public void teleport(String name, Vec3 at, ResourceKey<Level> dimension) {
        ServerPlayer player = player(name);
        ResourceKey<Level> from = player.level().dimension();
        place(player, at);
        if (!from.equals(dimension)) {
            moveTo(player, level(dimension, false));
            moveTo(player.clientCopy, level(dimension, true));
            if (player.clientCopy == minecraft.player) {
                minecraft.level = player.clientCopy.level();
            }
            gameBus.post(new PlayerEvent.PlayerChangedDimensionEvent(player));
        }
        copyToClient(player);
    }

    private static void moveTo(net.minecraft.world.entity.Entity entity, Level level) {
        entity.level().players().remove(entity);
        entity.setLevel(level);
        level.players().add((Player) entity);
    }

    public float[] input(String name) {
        return inputs.computeIfAbsent(player(name).getName().getString(), key -> new float[3]);
    }

    public KeyMapping key(String name) {
        return java.util.Objects.requireNonNull(keys.get(name), () -> "no key " + name);
    }

    public void blocks(BlockPos pos, boolean solid) {
        if (solid) {
            blocks.add(pos);
        } else {
            blocks.remove(pos);
        }
    }

    public <E extends Event> E post(E event) {
        return gameBus.post(event);
    }

    public void tick() {
        for (ServerPlayer player : List.copyOf(players())) {
            tickPlayer(player);
        }
        gameTime++;
        while (!work.isEmpty()) {
            work.poll().run();
        }
        players().forEach(this::copyToClient);
        minecraft.gameRenderer.getMainCamera().tick();
        // Only the Post client tick event is sent, with no Pre. Each client player's Pre and Post
        // tick events follow back to back, with no client-side movement between them.
        gameBus.post(new ClientTickEvent.Post());
        for (Player player : minecraft.level == null ? List.<Player>of() : List.copyOf(minecraft.level.players())) {
            gameBus.post(new PlayerTickEvent.Pre(player));
            gameBus.post(new PlayerTickEvent.Post(player));
        }
    }

    private void tickPlayer(ServerPlayer player) {
        player.xo = player.getX();
        player.yo = player.getY();
        player.zo = player.getZ();
        player.xRotO = player.xRot;
        player.yBodyRotO = player.yBodyRot;
        player.yHeadRotO = player.yHeadRot;
        float[] held = input(player.getName().getString());
        player.zza = held[0];
        player.xxa = held[1];
        player.setJumping(held[2] > 0);
        held[2] = 0;
        gameBus.post(new PlayerTickEvent.Pre(player));
        if (player.isAlive()) {
            Vec3 movement = player.getDeltaMovement();
            // A jump only starts at or below height 0, where vanilla checks whether the player is
            // on the ground. The solid blocks set through blocks() never affect movement.
            if (player.isJumping() && player.getY() <= 0) {
                player.setDeltaMovement(movement.x, 0.42, movement.z);
                gameBus.post(new LivingEvent.LivingJumpEvent(player));
            }
            // Input moves along the look yaw at 0.1 blocks a tick.
            double yaw = Math.toRadians(player.getYRot());
            double dx = (player.xxa * Math.cos(yaw) - player.zza * Math.sin(yaw)) * 0.1;
            double dz = (player.zza * Math.cos(yaw) + player.xxa * Math.sin(yaw)) * 0.1;
            double dy = player.getDeltaMovement().y;
            // A flat floor at y 0 stands in for collision. Walls and other blocks never stop a
            // player, and there is no friction or acceleration.
            double y = Math.max(0, player.getY() + dy);
            player.teleportTo(player.getX() + dx, y, player.getZ() + dz);
            // Only a jump lifts a player off the floor, and it falls back with gravity.
            player.setDeltaMovement(dx, y > 0 ? dy - 0.08 : 0, dz);
            player.walkAnimation.update((float) Math.sqrt(dx * dx + dz * dz));
            // The body snaps to the head's yaw every tick. In vanilla the body turns toward the
            // head over several ticks.
            player.yBodyRot = player.yHeadRot;
        }
        gameBus.post(new PlayerTickEvent.Post(player));
    }

    /** Synced attachments travel on setData; this carries the rest of what the client sees. */
    private void copyToClient(ServerPlayer player) {
        Player copy = (Player) player.clientCopy;
        copy.walkAnimation.update((float) Math.hypot(player.getX() - copy.getX(), player.getZ() - copy.getZ()));
        copy.teleportTo(player.getX(), player.getY(), player.getZ());
        copy.xo = player.xo;
        copy.yo = player.yo;
        copy.zo = player.zo;
        Vec3 movement = player.getDeltaMovement();
        copy.setDeltaMovement(movement.x, movement.y, movement.z);
        copy.yRot = player.yRot;
        copy.xRot = player.xRot;
        copy.xRotO = player.xRotO;
        copy.yBodyRot = player.yBodyRot;
        copy.yBodyRotO = player.yBodyRotO;
        copy.yHeadRot = player.yHeadRot;
        copy.yHeadRotO = player.yHeadRotO;
        copy.setPose(player.getPose());
        copy.setHealth(player.getHealth());
        copy.setSpectator(player.isSpectator());
    }

    @SuppressWarnings("unchecked")
    public void receiveFromClient(CustomPacketPayload payload) {
        PayloadRegistrar.Registration<CustomPacketPayload> registration =
                (PayloadRegistrar.Registration<CustomPacketPayload>) payloads.get(payload.type().id());
        // Client packets never cross a network. The payload is encoded and decoded in memory, and
        // its handler runs at once on the calling thread.
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buffer, payload);
        CustomPacketPayload decoded = registration.codec().decode(buffer);
        // Every packet counts as sent by this client's own player.
        ServerPlayer sender = find(minecraft.player.getName().getString()).orElseThrow();
        registration.handler().handle(decoded, new IPayloadContext() {
            @Override
            public Player player() {
                return sender;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                // Queued work runs at the next tick(), after players have ticked. The real context
                // runs it on the main thread instead.
                return CompletableFuture.runAsync(task, work::add);
            }
        });
    }

    public void frame(float partialTick) {
        LocalPlayer local = minecraft.player;
        if (local == null) {
            throw new IllegalStateException("no local player");
        }
        boolean firstPerson = minecraft.options.getCameraType().isFirstPerson();
        Camera camera = minecraft.gameRenderer.getMainCamera();
        camera.setup(local, !firstPerson, partialTick);
        minecraft.gameRenderer.pick(partialTick);
        // The FOV event is always sent with the configured-FOV flag set to true.
        gameBus.post(new ViewportEvent.ComputeFov(camera, true));
        out.accept("camera pos=" + Console.vec(camera.getPosition()) + " hit=" + Console.hit(minecraft.hitResult));
        for (Player player : List.copyOf(minecraft.level.players())) {
            if (player != local || !firstPerson) {
                draw(player, partialTick, Vec3.ZERO, camera);
            } else if (ModList.get().isLoaded("firstperson")) {
                FirstPersonAPI.renderBody(local, partialTick, offset -> {
                    out.accept("firstperson offset=" + Console.vec(offset));
                    draw(local, partialTick, offset, camera);
                });
            }
        }
    }

    private void draw(Player player, float partialTick, Vec3 offset, Camera camera) {
        PoseStack poseStack = new PoseStack();
        Vec3 at = player.getPosition(partialTick).subtract(camera.getPosition()).add(offset);
        poseStack.translate((float) at.x, (float) at.y, (float) at.z);
        FrameBuffers buffers = new FrameBuffers();
        String name = player.getName().getString();
        // The vanilla model is never drawn. If no handler cancels the event, only a line is
        // printed, and vertices are counted only when a handler draws in its place.
        if (!gameBus.post(new RenderPlayerEvent.Pre(player, partialTick, poseStack, buffers, 0xF000F0)).isCanceled()) {
            out.accept("draw " + name + " model=vanilla");
            return;
        }
        int skin = buffers.count(((AbstractClientPlayer) player).getSkin().texture());
        int all = buffers.vertices().values().stream().mapToInt(count -> count[0]).sum();
        out.accept("draw " + name + " model=rescue animations=" + String.join(",", buffers.played())
                + " vertices=" + skin + " injector=" + (all - skin));
    }

    public void stop() {
        gameBus.post(new ServerStoppedEvent());
    }
}
