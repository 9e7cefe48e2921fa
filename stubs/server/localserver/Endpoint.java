/* One endpoint family of the local replacement server (see LocalServer). */
package localserver;

public interface Endpoint {
	void answer(Call call) throws Exception;
}
