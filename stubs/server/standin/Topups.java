// Stand-in for the app's SOAP backend, a real server that can't be had: wallet top-ups (payment modes, the
// banks and UPI ids to pay into, the request, its UPI payment, the HDFC QR, and the parent's list and
// approval), answered from State.
package standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import standin.State.DepositAccount;
import standin.State.Member;
import standin.State.Topup;
import standin.State.Txn;
import static standin.StandIn.map;

final class Topups {
    static void register() {
        StandIn.HANDLERS.put("GPM", Topups::paymentModes);
        StandIn.HANDLERS.put("GBL", Topups::bankList);
        StandIn.HANDLERS.put("TPR", Topups::request);
        StandIn.HANDLERS.put("UTR", Topups::upiResult);
        StandIn.HANDLERS.put("GHQC", Topups::hdfcQr);
        StandIn.HANDLERS.put("GTRL", Topups::pendingList);
        StandIn.HANDLERS.put("TRA", Topups::action);
    }

    static Object paymentModes(StandIn.Req r) {
        r.member();
        List<Object> out = new ArrayList<>();
        State.paymentModes.forEach((id, name) -> out.add(map("ID", id, "NAME", name)));
        return out;
    }

    /** TYPE 2/3: the parent's / company's bank accounts; 14/13: their UPI ids. The first row is "select". */
    static Object bankList(StandIn.Req r) {
        Member m = r.member();
        String type = r.need("TYPE");
        boolean upi = type.equals("13") || type.equals("14");
        Member owner = type.equals("2") || type.equals("14") ? target(m, "1") : null;
        List<Object> out = new ArrayList<>();
        out.add(map("BANKID", "0", "BANKNAME", upi ? "Select UPI ID" : "Select Bank", "ACNO", "", "UPIID", ""));
        for (DepositAccount b : State.depositAccounts)
            if (b.owner == owner && !(upi ? b.upiId : b.accountNo).isEmpty())
                out.add(map("BANKID", b.id, "BANKNAME", b.name, "ACNO", b.accountNo, "UPIID", b.upiId));
        return out;
    }

    /** OT 1: to the member's parent, 2: to the company. */
    static Object request(StandIn.Req r) {
        Member m = r.member();
        Topup t = new Topup();
        t.member = m;
        t.target = target(m, r.need("OT"));
        t.payMode = State.paymentModes.get(Integer.parseInt(r.need("PAYMODE")));
        if (t.payMode == null || r.get("PAYMODE").equals("0")) throw new StandIn.Fail("Invalid Payment Mode");
        t.amount = amount(r.need("AMOUNT"));
        t.wallet = r.need("WT");
        t.bankId = r.get("BID");
        t.accountNo = r.get("ACNO");
        t.remarks = r.get("REM");
        if (!t.bankId.isEmpty() && !t.bankId.equals("0") && State.depositAccounts.stream().noneMatch(b -> b.id.equals(t.bankId)))
            throw new StandIn.Fail("Invalid Bank");
        t.id = "TR" + (++State.lastTopupId);
        State.topups.add(t);
        return StandIn.reply("Topup request of Rs " + State.money(t.amount) + " sent to "
                + (t.target == null ? "Company" : t.target.firmName) + ", Order ID " + t.id, map("OID", t.id));
    }

    /** The UPI app's answer for a request's payment: ST -1 paid, 0 not completed. */
    static Object upiResult(StandIn.Req r) {
        Topup t = find(r.need("OID"));
        if (t.member != r.member()) throw new StandIn.Fail("Invalid Order ID");
        t.upiStatus = r.need("ST").equals("-1") ? "SUCCESS" : "FAILED";
        t.upiApp = r.get("App");
        return "Payment " + (t.upiStatus.equals("SUCCESS") ? "received" : "not completed") + " for Order ID " + t.id;
    }

    /** The HDFC UPI QR: a link whose "$$" stand for "&", with an empty am for the amount, and its limits. */
    static Object hdfcQr(StandIn.Req r) {
        Member m = r.member();
        return map("UPI", "upi://pay?pa=" + m.memberCode.toLowerCase() + "@hdfcstandin$$pn=" + m.firmName.replace(' ', '+')
                + "$$am=$$tn=WT" + r.need("WT") + "$$cu=INR", "MINAMT", 500, "MAXAMT", 50000);
    }

    /** The pending requests made to the member. */
    static Object pendingList(StandIn.Req r) {
        Member m = r.member();
        List<Object> out = new ArrayList<>();
        for (Topup t : State.topups)
            if (t.target == m && t.status.equals("PENDING"))
                out.add(map("ORDERID", t.id, "FIRMNAME", t.member.firmName, "MOBILENO", t.member.mobile,
                        "AMOUNT", State.money(t.amount), "WT", t.wallet, "PAYMODE", t.payMode, "REM", t.remarks,
                        "TRNDATE", t.date.format(Core.DATE)));
        if (out.isEmpty()) throw new StandIn.Fail("No topup request found");
        return out;
    }

    /** ACTION 1 accepts (the amount moves from the member's regular wallet to the requester's), 9 rejects. */
    static Object action(StandIn.Req r) {
        Member m = r.member();
        Topup t = find(r.need("ORDERID"));
        if (t.target != m || !t.status.equals("PENDING")) throw new StandIn.Fail("Invalid Order ID");
        if (amount(r.need("AMOUNT")).compareTo(t.amount) != 0) throw new StandIn.Fail("Amount does not match the request");
        String action = r.need("ACTION");
        if (action.equals("1")) {
            if (m.regular.compareTo(t.amount) < 0) throw new StandIn.Fail("Insufficient Balance");
            m.regular = m.regular.subtract(t.amount);
            if (t.wallet.equals("2")) t.member.dmr = t.member.dmr.add(t.amount);
            else t.member.regular = t.member.regular.add(t.amount);
            t.status = "ACCEPTED";
            Txn x = new Txn();
            x.member = m; x.serviceName = "Topup"; x.serviceId = ""; x.serviceType = "TOPUP";
            x.customerNo = t.member.mobile; x.amount = t.amount; x.status = "SUCCESS"; x.message = r.get("REM");
            State.record(x);
        } else if (action.equals("9")) {
            t.status = "REJECTED";
        } else throw new StandIn.Fail("Invalid Action");
        t.remarks = r.get("REM");
        return StandIn.reply("Topup request " + t.id + (action.equals("1") ? " accepted" : " rejected"),
                map("BALANCE", m.balance()));
    }

    private static Member target(Member m, String ot) {
        if (ot.equals("2")) return null;
        if (!ot.equals("1")) throw new StandIn.Fail("Invalid Request Type");
        if (m.parent == null) throw new StandIn.Fail("No distributor above this member");
        return m.parent;
    }

    private static Topup find(String id) {
        for (Topup t : State.topups) if (t.id.equals(id)) return t;
        throw new StandIn.Fail("Invalid Order ID");
    }

    private static BigDecimal amount(String s) {
        BigDecimal a;
        try {
            a = new BigDecimal(s);
        } catch (NumberFormatException e) {
            throw new StandIn.Fail("Invalid Amount");
        }
        if (a.signum() <= 0) throw new StandIn.Fail("Invalid Amount");
        return a;
    }
}
