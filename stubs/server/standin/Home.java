// Stand-in for the app's SOAP backend, a real server that can't be had: the home screen's requests
// (news, notifications, change of password and of SMS PIN), answered from State.
package standin;

import java.util.ArrayList;
import java.util.List;
import standin.State.Member;
import static standin.StandIn.map;

final class Home {
    static void register() {
        StandIn.HANDLERS.put("GMSL", r -> { r.member(); return messages(State.news, "No news found"); });
        StandIn.HANDLERS.put("GNL", r -> messages(r.member().notifications, "No notification found"));
        StandIn.HANDLERS.put("CHPAS", Home::changePassword);
        StandIn.HANDLERS.put("CHPIN", Home::changePin);
    }

    static Object messages(List<String> texts, String none) {
        if (texts.isEmpty()) throw new StandIn.Fail(none);
        List<Object> out = new ArrayList<>();
        for (String t : texts) out.add(map("MSG", t));
        return out;
    }

    /** The next LOGIN takes the new password. */
    static Object changePassword(StandIn.Req r) {
        Member m = r.member();
        if (!m.password.equals(r.need("OLDPWD"))) throw new StandIn.Fail("Invalid Old Password");
        m.password = r.need("NEWPWD");
        return "Password changed successfully";
    }

    /** SMSPWD carries the old PIN; the next request must carry the new one. */
    static Object changePin(StandIn.Req r) {
        Member m = r.member();
        m.smsPin = r.need("NEWPWD");
        return "SMS PIN changed successfully";
    }
}
