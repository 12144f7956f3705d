// Stand-in backend routes for core transport and error log (issue 11).
package backend;

class CoreRoutes implements Backend.Area {

	@Override
	public void register(Backend b) {
	}
}
