// Stand-in for the app's SOAP backend, a real server that can't be had: member sign-up (MSUP), posted
// as the form field sRequest to service.asmx/MemberSignup, answered from State.
package standin;

import java.security.SecureRandom;
import standin.State.Member;

final class Signup {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register() {
        StandIn.PATHS.put("service.asmx/membersignup", Signup::signup);
    }

    /**
     * Records a new retailer below the distributor, with a generated password and SMS PIN that the
     * message gives; the member can then log in with the mobile number as user id.
     */
    static Object signup(StandIn.Req r) {
        if (!r.body.startsWith("sRequest=") || !"MSUP".equals(r.get("REQTYPE"))) throw new StandIn.Fail("Invalid request");
        String mobile = r.need("MOBILE");
        if (State.byMobile(mobile) != null) throw new StandIn.Fail("Mobile Number " + mobile + " is already registered");
        String state = State.states.get(Integer.parseInt(r.need("STID")));
        if (state == null) throw new StandIn.Fail("Please Select State");
        Member m = new Member();
        m.userId = m.mobile = mobile;
        m.firmName = r.need("FIRM"); m.firstName = r.need("FNAME"); m.lastName = r.need("LNAME");
        m.memberName = m.firstName + " " + m.lastName;
        m.email = r.get("EMAIL"); m.address = r.need("ADD"); m.city = r.need("CITY"); m.pincode = r.need("PC");
        m.state = state; m.stateId = r.get("STID");
        m.level = State.baseLevel;
        for (Member d : State.members) if (d.level == State.baseLevel - 1) { m.parent = d; break; }
        m.password = "pw" + (100000 + RANDOM.nextInt(900000));
        m.smsPin = String.valueOf(1000 + RANDOM.nextInt(9000));
        m.memberId = String.valueOf(State.members.size() + 1);
        m.memberCode = "RT" + (1000 + State.members.size());
        State.members.add(m);
        return "Registration successful. User ID: " + m.userId + ", Password: " + m.password + ", SMS PIN: " + m.smsPin;
    }
}
