// The host's console: reads commands one a line and prints what the game shows (see the README).
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import com.example.secondchapter.rescue.DownedData;
import com.example.secondchapter.rescue.ModAttachments;
import com.example.secondchapter.rescue.PlayerActionData;
import com.example.secondchapter.rescue.RescueData;

import net.minecraft.client.CameraType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class Console {
    private final Host host;
    private final Consumer<String> out;

    public Console(Host host, Consumer<String> out) {
        this.host = host;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        Consumer<String> out = System.out::println;
        Console console = new Console(new Host(Set.of(args), out).load(), out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!console.run(line)) {
                break;
            }
        }
    }

    public boolean run(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty() || words[0].startsWith("#")) {
            return true;
        }
        out.accept("> " + line.trim());
        try {
            return command(words);
        } catch (RuntimeException e) {
            out.accept("[error] " + e.getMessage());
            return true;
        }
    }

    private boolean command(String[] words) {
        switch (words[0]) {
            case "join" -> host.join(words[1], words.length > 4 ? vector(words, 2) : Vec3.ZERO);
            case "leave" -> host.leave(words[1]);
            case "give" -> give(host.player(words[1]), words[2], words.length > 3 ? Integer.parseInt(words[3]) : 1);
            case "hotbar" -> host.player(words[1]).getInventory().selected = Objects.checkIndex(Integer.parseInt(words[2]), 9);
            case "damage" -> {
                ServerPlayer player = host.player(words[1]);
                // Only two damage types are offered here: generic_kill as the fourth word gives
                // genericKill, and any other word or none gives generic, unlike vanilla /damage,
                // which takes any damage type.
                boolean kill = words.length > 3 && words[3].equals("generic_kill");
                player.hurt(kill ? player.damageSources().genericKill() : player.damageSources().generic(),
                        Float.parseFloat(words[2]));
            }
            case "kill" -> host.player(words[1]).hurt(host.player(words[1]).damageSources().genericKill(), Float.MAX_VALUE);
            case "respawn" -> host.respawn(words[1]);
            // Any mode word but spectator just passes false to setSpectator, unlike vanilla
            // /gamemode, which tells survival, creative and adventure apart.
            case "gamemode" -> host.player(words[1]).setSpectator(words[2].equals("spectator"));
            case "tp" -> host.teleport(words[1], vector(words, 2),
                    words.length > 5 ? new ResourceKey<>(ResourceLocation.parse(words[5])) : host.player(words[1]).level().dimension());
            case "look" -> {
                ServerPlayer player = host.player(words[1]);
                player.yRot = Float.parseFloat(words[2]);
                player.yHeadRot = player.yRot;
                player.xRot = Float.parseFloat(words[3]);
            }
            case "move" -> {
                float[] input = host.input(words[1]);
                input[0] = Math.clamp(Float.parseFloat(words[2]), -1, 1);
                input[1] = Math.clamp(Float.parseFloat(words[3]), -1, 1);
            }
            case "jump" -> host.input(words[1])[2] = 1;
            case "use" -> {
                PlayerInteractEvent.EntityInteract event = host.post(new PlayerInteractEvent.EntityInteract(
                        host.player(words[1]), InteractionHand.MAIN_HAND, host.player(words[2])));
                InteractionResult result = event.isCanceled() ? event.getCancellationResult() : InteractionResult.PASS;
                out.accept("use " + words[1] + " " + words[2] + ": " + result);
            }
            case "key" -> host.key(words[1]).setDown(words[2].equals("down"));
            case "tick" -> {
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                    host.tick();
                }
            }
            case "setblock" -> host.blocks(BlockPos.containing(vector(words, 1)), words[4].equals("solid"));
            case "view" -> host.minecraft().options.setCameraType(words[1].equals("first")
                    ? CameraType.FIRST_PERSON : CameraType.THIRD_PERSON_BACK);
            case "frame" -> host.frame(words.length > 1 ? Float.parseFloat(words[1]) : 0);
            case "status" -> out.accept(status(host.player(words[1])));
            case "stop" -> {
                host.stop();
                return false;
            }
            default -> throw new IllegalArgumentException("unknown command " + words[0]);
        }
        return true;
    }

    private static Vec3 vector(String[] words, int from) {
        return new Vec3(Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]), Double.parseDouble(words[from + 2]));
    }

    /**
     * Unlike vanilla /give, the whole count goes into the first empty slot as one stack, with no
     * merging into existing stacks and no splitting at the stack limit, and a full inventory
     * throws instead of dropping the item.
     */
    private static void give(ServerPlayer player, String id, int count) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        if (item == null) {
            throw new IllegalArgumentException("no item " + id);
        }
        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (inventory.getItem(slot).isEmpty()) {
                inventory.setItem(slot, new ItemStack(item, count));
                return;
            }
        }
        throw new IllegalArgumentException("inventory full");
    }

    static String status(ServerPlayer player) {
        DownedData downed = player.getData(ModAttachments.DOWNED_DATA);
        PlayerActionData action = player.getData(ModAttachments.PLAYER_ACTION);
        RescueData rescue = player.getData(ModAttachments.RESCUE_DATA);
        Item injector = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("secondchapter", "adrenaline_injector"));
        int injectors = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            injectors += stack.getItem() == injector ? stack.getCount() : 0;
        }
        return "status " + player.getName().getString() + " id=" + player.getId() + " alive=" + player.isAlive()
                + " health=" + number(player.getHealth()) + " pos=" + vec(player.position())
                + " dim=" + player.level().dimension() + " pose=" + player.getPose() + " downed=" + downed.downed()
                + " corpse=" + downed.corpse() + " bleedout=" + downed.bleedoutTicks() + " action=" + action.action()
                + " started=" + action.startedAt() + " duration=" + action.durationTicks()
                + " selfRescue=" + action.selfRescueElapsedTicks() + " target=" + rescue.targetId()
                + " progress=" + rescue.progress() + " injectors=" + injectors;
    }

    static String number(double value) {
        double rounded = Math.round(value * 100) / 100.0 + 0.0;
        return rounded == Math.rint(rounded) ? Long.toString((long) rounded) : Double.toString(rounded);
    }

    static String vec(Vec3 vec) {
        return number(vec.x) + "," + number(vec.y) + "," + number(vec.z);
    }

    static String hit(HitResult hit) {
        if (hit instanceof EntityHitResult entity) {
            return "entity " + entity.getEntity().getName().getString();
        }
        if (hit instanceof BlockHitResult block && hit.getType() == HitResult.Type.BLOCK) {
            BlockPos pos = block.getBlockPos();
            return "block " + pos.x() + "," + pos.y() + "," + pos.z();
        }
        return "miss";
    }
}
