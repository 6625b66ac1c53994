// Stand-in for Fast Android Networking's Priority (com.androidnetworking.common), written for this project.
package com.androidnetworking.common;

public enum Priority {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
