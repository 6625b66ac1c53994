// Stand-in for the app's SOAP backend, a real server that can't be had: the ICICI UPI QR requests
// (the member's linked account, and a complaint about a QR payment), answered from State.
package standin;

import java.math.BigDecimal;
import standin.State.Account;
import standin.State.Complaint;
import standin.State.Member;
import static standin.StandIn.map;

final class Icici {
    static void register() {
        StandIn.HANDLERS.put("ICECGAL", Icici::accountList);
        StandIn.HANDLERS.put("GQTS", Icici::complain);
    }

    /** The member's linked virtual account: bank, account number and IFSC. */
    static Object accountList(StandIn.Req r) {
        Member m = r.member();
        for (Account a : State.accounts)
            if (a.member == m) return map("BKNM", a.bank, "ACNO", a.number, "IFSC", a.ifsc);
        throw new StandIn.Fail("No account linked");
    }

    /** Records a complaint about a QR payment (UTR and amount) and answers with its number. */
    static Object complain(StandIn.Req r) {
        Member m = r.member();
        String rrn = r.need("BANKRRN");
        BigDecimal amount;
        try {
            amount = new BigDecimal(r.need("AMT"));
        } catch (NumberFormatException e) {
            throw new StandIn.Fail("Invalid Amount");
        }
        if (amount.signum() <= 0) throw new StandIn.Fail("Invalid Amount");
        for (Complaint c : State.complaints)
            if (c.bankRrn.equals(rrn))
                throw new StandIn.Fail("A complaint for UTR " + rrn + " is already registered, Complaint No. " + c.id);
        Complaint c = new Complaint();
        c.id = String.valueOf(200001 + State.complaints.size());
        c.member = m; c.bankRrn = rrn; c.amount = amount;
        State.complaints.add(c);
        return "Complaint registered, Complaint No. " + c.id;
    }
}
