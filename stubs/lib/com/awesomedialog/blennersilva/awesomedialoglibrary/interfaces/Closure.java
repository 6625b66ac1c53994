// Stand-in for AwesomeDialog's Closure (com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces), written for this project.
package com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces;

/** A button action. */
public interface Closure {
    void exec();
}
