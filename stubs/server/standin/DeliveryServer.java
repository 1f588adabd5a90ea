/*
 * Stand-in for the main server's delivery endpoints (notifications, task download and receipt, undone list, remarks, bill closing) and the site server's pick-up points and lockers. Part of the stand-in back end started by StandInServer.
 */
package standin;

final class DeliveryServer {

	private DeliveryServer() {
	}

	static void register() throws Exception {
	}
}
