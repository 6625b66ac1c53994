// Stand-in for the app's SOAP backend, a real server that can't be had: the reports (transaction status,
// transaction report, AEPS report), answered from the transactions State holds.
package standin;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import standin.State.Member;
import standin.State.Operator;
import standin.State.Txn;
import static standin.StandIn.map;

final class Reports {
    /** The app's status filter ids (arrays statusID / statusOption); "" or "0" is every status. */
    static final Map<String, String> STATUS = Map.of("1", "Success", "2", "Pending", "3", "Failure");

    static void register() {
        StandIn.HANDLERS.put("TRNST", Reports::status);
        StandIn.HANDLERS.put("TRNRPT", Reports::report);
        StandIn.HANDLERS.put("AER", Reports::aeps);
    }

    /** The member's transactions for a customer number (CNO), and transaction number (TRNNO) if given. */
    static Object status(StandIn.Req r) {
        Member m = r.member("UID", "PWD");
        String customer = r.need("CNO"), trnNo = r.get("TRNNO").trim();
        List<Object> out = new ArrayList<>();
        for (Txn t : State.txns)
            if (t.member == m && t.customerNo.equals(customer) && (trnNo.isEmpty() || t.id.equals(trnNo))) out.add(row(t));
        if (out.isEmpty()) throw new StandIn.Fail("No transaction found for " + customer);
        return out;
    }

    /** The member's transactions from FDT to TDT, for one operator (SERSMSCODE) and status, newest first. */
    static Object report(StandIn.Req r) {
        Member m = r.member();
        String operator = r.get("SERSMSCODE").trim();
        List<Object> out = new ArrayList<>();
        for (Txn t : inRange(r, m, State.txns)) {
            Operator o = operator(t.serviceId);
            if (operator.isEmpty() || o != null && (operator.equals(o.operatorId) || operator.equals(o.smsCode)))
                out.add(0, row(t));
        }
        if (out.isEmpty()) throw new StandIn.Fail("No transaction found");
        return out;
    }

    /** The member's AEPS withdrawals from FDT to TDT, for a status; one row comes as an object, as the app reads it. */
    static Object aeps(StandIn.Req r) {
        List<Object> out = new ArrayList<>();
        for (Txn t : inRange(r, r.member(), State.aepsTxns))
            out.add(map("TRNNO", t.id, "TRNDATE", t.date.format(Core.DATE), "CID", t.customerNo,
                    "AMT", State.money(t.amount), "STATUSTEXT", t.status, "STATUSMSG", t.message,
                    "ST", statusId(t.status), "BREF", t.operatorRef, "BC", t.serviceName));
        if (out.isEmpty()) throw new StandIn.Fail("No AEPS transaction found");
        return out.size() == 1 ? out.get(0) : out;
    }

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("d/M/yyyy");

    /** m's transactions dated FDT to TDT (d/M/yyyy, both included) with the asked STATUS. */
    private static List<Txn> inRange(StandIn.Req r, Member m, List<Txn> txns) {
        LocalDate from, to;
        try {
            from = LocalDate.parse(r.need("FDT"), DAY);
            to = LocalDate.parse(r.need("TDT"), DAY);
        } catch (DateTimeParseException e) {
            throw new StandIn.Fail("Invalid date");
        }
        String status = STATUS.getOrDefault(r.get("STATUS").trim(), "");
        List<Txn> out = new ArrayList<>();
        for (Txn t : txns) {
            LocalDate day = t.date.toLocalDate();
            if (t.member == m && !day.isBefore(from) && !day.isAfter(to)
                    && (status.isEmpty() || status.equalsIgnoreCase(t.status))) out.add(t);
        }
        return out;
    }

    private static Map<String, Object> row(Txn t) {
        return map("TRNNO", t.id, "TRNDATE", t.date.format(Core.DATE), "CUSTOMERMOBILE", t.customerNo,
                "AMOUNT", State.money(t.amount), "STATUSTEXT", t.status, "SERVICENAME", t.serviceName,
                "SERVICEID", t.serviceId, "SERVICETYPE", t.serviceType, "OPRID", t.operatorRef, "STATUSMSG", t.message);
    }

    private static Operator operator(String serviceId) {
        for (Operator o : State.operators) if (o.serviceId.equals(serviceId)) return o;
        return null;
    }

    private static String statusId(String status) {
        for (Map.Entry<String, String> e : STATUS.entrySet()) if (e.getValue().equalsIgnoreCase(status)) return e.getKey();
        return "0";
    }
}
