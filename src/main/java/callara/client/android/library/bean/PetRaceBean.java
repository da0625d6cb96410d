/*
 * Serializable pet race with an integer id and a name.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class PetRaceBean implements Serializable {

    public int id;
    public String name;

    private static final long serialVersionUID = -4136781851754139288L;
}
