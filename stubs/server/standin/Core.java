// Stand-in for the app's SOAP backend, a real server that can't be had: the core requests (login,
// logout, balance, service list, member list, state list), answered from State.
package standin;

import java.util.ArrayList;
import java.util.List;
import standin.State.Member;
import standin.State.Operator;
import static standin.StandIn.map;

final class Core {
    static void register() {
        StandIn.HANDLERS.put("LOGIN", Core::login);
        StandIn.HANDLERS.put("LOGOUT", r -> { r.member(); return "Logged out successfully"; });
        StandIn.HANDLERS.put("BAL", r -> map("BALANCE", r.member().balance(), "DISCOUNT", "0.00"));
        StandIn.HANDLERS.put("GSL", Core::services);
        StandIn.HANDLERS.put("GML", Core::memberList);
        StandIn.HANDLERS.put("GSTL", Core::stateList);
    }

    static Object login(StandIn.Req r) {
        Member m = State.byUserId(r.need("USERID"));
        if (m == null || !m.password.equals(r.need("PWD"))) throw new StandIn.Fail("Invalid User ID or Password");
        return map("USERID", m.userId, "MOBILENO", m.mobile, "SMSPWD", m.smsPin, "MEMBERNAME", m.memberName,
                "FNAME", m.firstName, "LNAME", m.lastName, "FIRMNAME", m.firmName, "EMAIL", m.email,
                "ADDRESS", m.address, "CITY", m.city, "STATE", m.state, "STATEID", m.stateId,
                "PINCODE", m.pincode, "MEMBERCODE", m.memberCode, "MEMBERID", m.memberId,
                "BAL", m.balance(), "OUTSTANDING", State.money(m.outstanding), "LEVEL", String.valueOf(m.level),
                "BASELEVEL", String.valueOf(State.baseLevel), "MINVER", State.minVersion,
                "LATVER", State.latestVersion, "UPDURL", State.updateUrl,
                "LOGINLOGID", String.valueOf(++State.loginLogs), "NOTIFCOUNT", "0");
    }

    static Object services(StandIn.Req r) {
        r.member();
        List<Object> out = new ArrayList<>();
        for (Operator o : State.operators)
            out.add(map("SERVICEID", o.serviceId, "SERVICENAME", o.serviceName, "SMSCODE", o.smsCode,
                    "SERVICETYPE", o.serviceType, "SERVICEMODE", o.serviceMode, "OPERATORID", o.operatorId,
                    "PLANSLINK", o.plansLink, "REMARKS", o.remarks, "UBSERVICES", String.valueOf(o.ubServices)));
        return out;
    }

    static Object memberList(StandIn.Req r) {
        List<Object> out = new ArrayList<>();
        for (Member m : State.membersOf(r.member()))
            out.add(map("FIRMNAME", m.firmName, "MEMBERNAME", m.memberName, "MOBILENO", m.mobile,
                    "COMMISSION", State.money(m.commission), "BALANCE", State.money(m.regular),
                    "MEMBERID", m.memberId, "MEMBERCODE", m.memberCode, "DMRBAL", State.money(m.dmr)));
        if (out.isEmpty()) throw new StandIn.Fail("No member found");
        return out;
    }

    static Object stateList(StandIn.Req r) {
        r.member();
        List<Object> out = new ArrayList<>();
        State.states.forEach((id, name) -> out.add(map("STID", id, "STNM", name)));
        return out;
    }
}
