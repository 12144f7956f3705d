// Stand-in backend routes for story radio (issue 7).
package backend;

class StoryRoutes implements Backend.Area {

	@Override
	public void register(Backend b) {
	}
}
