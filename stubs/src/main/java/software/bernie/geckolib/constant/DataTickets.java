// Stand-in for GeckoLib's DataTickets.
package software.bernie.geckolib.constant;

import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.constant.dataticket.DataTicket;
import software.bernie.geckolib.model.data.EntityModelData;

/**
 * Only three of GeckoLib's tickets exist here, each keyed by its id alone.
 */
public final class DataTickets {
    public static final DataTicket<Double> TICK = new DataTicket<>("tick");
    public static final DataTicket<Entity> ENTITY = new DataTicket<>("entity");
    public static final DataTicket<EntityModelData> ENTITY_MODEL_DATA =
            new DataTicket<>("entity_model_data");

    private DataTickets() {
    }
}
