// Stand-in backend routes for web albums and photo uploads (issue 5).
package backend;

class AlbumRoutes implements Backend.Area {

	@Override
	public void register(Backend b) {
	}
}
