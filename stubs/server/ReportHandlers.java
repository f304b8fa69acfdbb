/*
 * Part of the stand-in for the teacher app's backend server (see StubServer): the endpoints of
 * homework and exam reports, corrections, statistics, analysis, messages and briefings.
 */
package server;

public class ReportHandlers {

    static void register(StubServer server) {
    }
}
