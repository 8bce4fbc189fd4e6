// The ONE list of the stand-in's route sets: a module adds its class here (one line each).
package stubserver.routes;

import stubserver.RouteSet;

import java.util.Arrays;
import java.util.List;

public final class Routes {
    public static final List<RouteSet> ALL = Arrays.asList(
            new UserRoutes(),
            new StartRoutes(),
            new LoginRoutes(),
            new OfficeRoutes(),
            new WorkRoutes(),
            new DicRoutes(),
            new ContractRoutes(),
            new ApproveRoutes(),
            new QuotationRoutes(),
            new FinanceRoutes(),
            new SchedSearchRoutes(),
            new InventoryRoutes(),
            new ProjectRoutes(),
            new LogisticsRoutes()
    );
}
