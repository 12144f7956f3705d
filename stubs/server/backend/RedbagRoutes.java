// Stand-in backend routes for red bags and wallet (issue 9).
package backend;

class RedbagRoutes implements Backend.Area {

	@Override
	public void register(Backend b) {
	}
}
