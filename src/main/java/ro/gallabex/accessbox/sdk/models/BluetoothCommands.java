/*
 * Holds one command string per box operation: set module info, set F key, battery, time and set
 * time. It only stores and returns values and has no logic.
 */
package ro.gallabex.accessbox.sdk.models;

public class BluetoothCommands {

    /**
     * Every field stays null until its setter is called. No getter supplies a default.
     */
    private String setModuleInfoCommand;
    private String setFkeyCommand;
    private String batteryCommand;
    private String timeCommand;
    private String setTimeCommand;

    @SuppressWarnings("unused")
    public String getSetModuleInfoCommand() {
        return setModuleInfoCommand;
    }

    @SuppressWarnings("unused")
    public void setSetModuleInfoCommand(String setModuleInfoCommand) {
        this.setModuleInfoCommand = setModuleInfoCommand;
    }

    @SuppressWarnings("unused")
    public String getSetFkeyCommand() {
        return setFkeyCommand;
    }

    @SuppressWarnings("unused")
    public void setSetFkeyCommand(String setFkeyCommand) {
        this.setFkeyCommand = setFkeyCommand;
    }

    @SuppressWarnings("unused")
    public String getBatteryCommand() {
        return batteryCommand;
    }

    @SuppressWarnings("unused")
    public void setBatteryCommand(String batteryCommand) {
        this.batteryCommand = batteryCommand;
    }

    @SuppressWarnings("unused")
    public String getTimeCommand() {
        return timeCommand;
    }

    @SuppressWarnings("unused")
    public void setTimeCommand(String timeCommand) {
        this.timeCommand = timeCommand;
    }

    public String getSetTimeCommand() {
        return setTimeCommand;
    }

    public void setSetTimeCommand(String setTimeCommand) {
        this.setTimeCommand = setTimeCommand;
    }


}
