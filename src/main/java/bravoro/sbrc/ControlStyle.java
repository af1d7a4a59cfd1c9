/*
 * Names three styles of controls: buttons, radio buttons and checkboxes.
 */
package bravoro.sbrc;

public enum ControlStyle {
    kButtons,

    kRadioButtons,

    kCheckboxes,
}
