/*
 * Wraps a list of popular breed entries.
 */
package callara.client.android.library.bean;

import java.util.List;

public class GetHotPetBreedsBean {

    public List<PetBreedBean> breeds;

}
