package app.core;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** asset-io-perf against the stand-in server: reading a namespace with no assets reads nothing. */
class AssetIoPerfCommandTest {

    @Test
    void readOfAnEmptyNamespaceReportsNothingRead() throws Throwable {
        ImportCommandTest server = new ImportCommandTest();
        try {
            String printed = ImportCommandTest.run(new AssetIoPerfCommand(new PingOperationDispatcher(server.startServer())), "asset-io-perf",
                    "-mode", "read", "/empty", "2KB");
            assertTrue(printed.contains("Number of threads:  0 (used)") && printed.contains("Total bytes:        0 "), printed);
        } finally {
            server.stopServer();
        }
    }
}
