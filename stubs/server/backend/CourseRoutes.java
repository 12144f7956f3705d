// Stand-in backend routes for courses (issue 6).
package backend;

class CourseRoutes implements Backend.Area {

	@Override
	public void register(Backend b) {
	}
}
