// Stand-in for the app's HTTP server: the paths of one area (see TangServer).
package com.lorvatro.jn100.tang.standin;

class HomeApi {
	static void register() {
	}

	static void reset() {
	}
}
