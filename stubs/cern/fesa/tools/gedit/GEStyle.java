/*
 * Stand-in for the FESA general XML editor's styles, written from the plug-in's calls.
 */
package cern.fesa.tools.gedit;

public enum GEStyle {
    GE_DEFAULT
}
