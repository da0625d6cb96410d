/*
 * Plain holder for one disease's name, description, related symptoms, position and symptom ids,
 * treatment and type.
 */
package callara.client.android.library.bean;

public class DiseaseDetailBean {

    public long id;
    public String name;
    public String description;
    public String relative_symptoms;
    public long disease_position_id;
    public long disease_symptom_id;
    public String treatment;
    public int type;
}
