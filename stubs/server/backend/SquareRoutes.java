// Stand-in backend routes for the square (issue 10).
package backend;

class SquareRoutes implements Backend.Area {

	@Override
	public void register(Backend b) {
	}
}
