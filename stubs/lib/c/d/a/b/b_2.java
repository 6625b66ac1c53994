// Stand-in for an unidentified location-helper library (obfuscated c.d.a.b; names kept as the app calls them), written for this project.
package c.d.a.b;

import android.location.Location;

/** Listener of a_2: b gets each location fix, a gets an error message. */
public interface b_2 {
    void a(String message);

    void b(Location location);
}
