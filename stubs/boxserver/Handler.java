package boxserver;

/**
 * Answers one request command of the app. Register it with BoxServer.register (needs a logged-in
 * session) or BoxServer.registerOpen (answered before login too).
 */
public interface Handler {

    /**
     * @param session the connection the request came on
     * @param request the request body (what the app's gererateRequest wrote)
     * @param answer  the answer body to fill (what the app's parseResponseData reads)
     * @return true to send the answer, false to send none
     */
    boolean handle(BoxSession session, WireReader request, WireWriter answer) throws Exception;
}
