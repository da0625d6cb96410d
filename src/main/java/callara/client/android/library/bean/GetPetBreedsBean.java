/*
 * Wraps a list of breed entries.
 */
package callara.client.android.library.bean;

import java.util.List;

public class GetPetBreedsBean {


    public List<PetBreedBean> breeds;
}
