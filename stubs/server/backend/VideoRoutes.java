// Stand-in backend routes for class videos and Qiniu uploads (issue 8).
package backend;

class VideoRoutes implements Backend.Area {

	@Override
	public void register(Backend b) {
	}
}
