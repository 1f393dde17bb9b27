/*
 * Mutable holder for a label, an enabled flag, an int array and a count; each setter only assigns
 * its field, and nothing ties count to values.length.
 */
package unnamed;

public final class RecordOptions {

    public String label;
    public boolean enabled;
    public int[] values;
    public int count;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setValues(int[] values) {
        this.values = values;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
