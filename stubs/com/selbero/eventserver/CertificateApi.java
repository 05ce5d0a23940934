/*
 * Stand-in for the vendor's event server, which can't be had here: the certificate claim
 * (ClaimFragment.submitClaim posts JSON {cert_name, email, full_name, mode, credit} to
 * CONFIG_accreditation_certificate_endpoint, "v1/accreditation/PID/certificate/claim/").
 * Stores each claim and answers it back, read from what was stored.
 */
package com.selbero.eventserver;

import java.io.IOException;
import java.sql.SQLException;
import java.time.Instant;
import java.util.List;
import java.util.Map;

final class CertificateApi {

    static final String PREFIX = "v1/accreditation/";

    private final Store store;

    CertificateApi(Store store) {
        this.store = store;
    }

    /** PID/certificate/claim: the event must be known and the claim must name a certificate. */
    void handle(Call c, String rest) throws IOException, SQLException {
        String[] parts = rest.split("/");
        if (parts.length != 3 || !"certificate".equals(parts[1]) || !"claim".equals(parts[2])) {
            c.error(404, 404, "no such endpoint: /" + PREFIX + rest);
            return;
        }
        String pid = store.knownPid(parts[0]);
        if (pid == null) {
            c.error(404, 404, "unknown event " + parts[0]);
            return;
        }
        String certificate = c.str("cert_name");
        if (certificate == null || certificate.isEmpty()) {
            c.error(400, 400, "the claim names no certificate");
            return;
        }
        double credit;
        try {
            credit = Double.parseDouble(c.str("credit"));
        } catch (NullPointerException | NumberFormatException e) {
            c.error(400, 400, "the claim's credit is not a number");
            return;
        }
        long id = store.transaction(() -> {
            store.update("INSERT INTO certificate_claim (pid, cert_name, email, full_name, mode, credit, timestamp) VALUES (?, ?, ?, ?, ?, ?, ?)",
                    pid, certificate, c.str("email"), c.str("full_name"), c.str("mode"), credit, Instant.now().toString());
            return ((Number) store.query("SELECT last_insert_rowid() AS id").get(0).get("id")).longValue();
        });
        List<Map<String, Object>> rows = store.query("SELECT * FROM certificate_claim WHERE id = ?", id);
        c.json(200, Json.obj("error_code", 0, "claim", rows.get(0)));
    }
}
