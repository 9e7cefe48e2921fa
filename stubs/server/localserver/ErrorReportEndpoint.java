/*
 * Error reports (MPS t=errorreport: type 0 POI / 2 bus line, name, id, citycode, addr, tel, desc).
 * A report with a description is taken (an empty payload); one without gets result code 1.
 */
package localserver;

public class ErrorReportEndpoint implements Endpoint {
	public void answer(Call call) throws Exception {
		String desc = call.param("desc");
		if (desc == null || desc.trim().length() == 0) {
			call.mpsError(1, "纠错内容为空");
			return;
		}
		call.mps(new Bin().pkg());
	}
}
