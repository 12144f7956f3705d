// Stand-in backend routes for home screen, messages, contacts, H5 bundle (issue 4).
package backend;

class HomeRoutes implements Backend.Area {

	@Override
	public void register(Backend b) {
	}
}
