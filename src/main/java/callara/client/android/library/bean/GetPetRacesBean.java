/*
 * Wraps a list of pet race entries.
 */
package callara.client.android.library.bean;

import java.util.List;

public class GetPetRacesBean {


    public List<PetRaceBean> races;
}
