// Stand-in backend routes for sign-up (issue 3).
package backend;

class AccountRoutes implements Backend.Area {

	@Override
	public void register(Backend b) {
	}
}
