/*
 * A wrapper whose one field receives the JSON list of house ads; the field is null when the list
 * is absent.
 */
package f.a.ads;

import java.util.ArrayList;

/** The house ads the material server lists. */
public class AdAppList {
    public ArrayList<AdApp> adApps;

    public ArrayList<AdApp> getAdApps() {
        return adApps;
    }
}
