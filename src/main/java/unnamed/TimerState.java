/*
 * States a timer can be in: stopped, running, stopping or resetting.
 */
package unnamed;

enum TimerState {
	TimerStopped, TimerRunning, TimerStopping, TimerReseting;
}
