/*
 * Symptom value that counts as equal when both name and id match, and sorts by id.
 */
package callara.client.android.library.bean;

public class DiseaseSymptom implements Comparable<DiseaseSymptom>{
    public String name;
    public Integer id;
    public String description;
    public String letter;

    @Override
    public int hashCode() {
        // name and id must both be non-null here, because the Integer id is unboxed for the sum.
        return name.hashCode() + id;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DiseaseSymptom) {
            DiseaseSymptom other = (DiseaseSymptom) obj;

            return name.equals(other.name) && (id == null ? other.id == null : id.equals(other.id));

        } else {

            // Falls back to Object identity, so any object of another type is not equal.
            return super.equals(obj);
        }
    }

    @Override
    public int compareTo(DiseaseSymptom another) {

        // Orders by id ascending; both ids must be non-null.
        return this.id.compareTo(another.id);
    }
}
