/*
 * A contract with one method: validate returns true or false by the implementer's own check.
 */
package app.common2;

public interface Validator {
    boolean validate();
}
