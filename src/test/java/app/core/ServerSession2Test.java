package app.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import arc.mf.client.ServerClient;
import arc.xml.XmlDoc;

import org.junit.jupiter.api.Test;

import java.io.StringReader;

/**
 * Error replies become the exceptions the callers catch (the error codes at the top of stubs/StandInServer.java).
 */
class ServerSession2Test {

    static Exception failure(String error) throws Throwable {
        return ServerSession2.failure("svc", new XmlDoc().parse(new StringReader(error)));
    }

    @Test
    void typedAuthenticationErrors() throws Throwable {
        assertInstanceOf(ServerClient.ExAuthenticationPasswordExpired.class, failure("<error code=\"password-expired\"><reason>r</reason></error>"));
        assertInstanceOf(ServerClient.ExAuthenticationFailureLocked.class, failure("<error code=\"account-locked\"/>"));
        assertInstanceOf(ServerClient.ExNotAuthorized.class, failure("<error code=\"not-authorized\"/>"));
        ServerClient.ExAuthenticationFailureAttemptsRemain e = (ServerClient.ExAuthenticationFailureAttemptsRemain)
                failure("<error code=\"authentication-failure-attempts-remain\"><attempts-remaining>2</attempts-remaining></error>");
        assertEquals(2, e.attemptsRemaining);
    }

    @Test
    void otherErrorsAreServerErrorsWithTheirParent() throws Throwable {
        ServerClient.ExServer e = (ServerClient.ExServer) failure("<error code=\"error\" service=\"outer\"><simple>a</simple><simple>b</simple>"
                + "<reason>long</reason><error code=\"error\"><simple>inner</simple></error></error>");
        assertEquals("executing outer: [a]: long", e.getMessage());
        assertEquals(true, e.matchesDetail("B"));
        assertEquals("inner", ((ServerClient.ExServer) e.getParent()).detail);
    }
}
