// Stand-in for GeckoLib's MolangQueries: the stand-in evaluates no Molang, so it keeps no actor.
package software.bernie.geckolib.loading.math;

public final class MolangQueries {
    private MolangQueries() {
    }

    public static void clearActor() {
    }
}
