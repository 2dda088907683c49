// Stand-in for the host runtime's type, written from this project's calls: what a Version holds.
package com.kabira.platform.switchconfig;

public interface Config {
}
