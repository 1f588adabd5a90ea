/*
 * Stand-in for the site server's (EDS_URL) TMS endpoints: site receive, shipment leave-site, truck loading. Part of the stand-in back end started by StandInServer.
 */
package standin;

final class TmsServer {

	private TmsServer() {
	}

	static void register() throws Exception {
	}
}
