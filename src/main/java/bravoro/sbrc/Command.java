/*
 * Base for actions whose single hook, execute(), each subclass supplies.
 */
package bravoro.sbrc;

public abstract class Command {
	public Command() {
	}

	public abstract void execute();
}
