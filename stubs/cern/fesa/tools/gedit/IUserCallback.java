/*
 * Stand-in for the FESA general XML editor's user callback, written from the plug-in's calls.
 */
package cern.fesa.tools.gedit;

public interface IUserCallback {

    void doAction();
}
