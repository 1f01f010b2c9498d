/*
 * Holds one module record as a mutable bean with no behavior beyond plain getters and setters,
 * plus constant codes for the module type and validity fields. No setter checks its value, and
 * nothing in the class ties moduleType or moduleValid to the constants, so any range rules have to
 * be kept by the code that fills and reads these objects.
 */
package com.selnetor.dao.sys;

public class Module {
    /**
     * Type codes meant to be compared with moduleType; they are plain long values, so comparing
     * them against a null moduleType by unboxing throws NullPointerException.
     */
    public static final long MODULETYPE_FOLDER = 1L;
    public static final long MODULETYPE_FUNCTION = 2L;
    public static final long MODULETYPE_OPERATION = 3L;

    /**
     * Validity codes meant for moduleValid, with 1 for valid and 0 for invalid.
     */
    public static final long MODULEVALID_VALID = 1L;
    public static final long MODULEVALID_INVALID = 0L;

    private String moduleId;
    private String helpPage;
    private String moduleDisplay;
    private String moduleOpcode;
    private String moduleName;
    private String moduleEntry;
    private String modulePicBig;
    private String modulePicSmall;
    private String pmoduleId;
    /**
     * The order, type and validity fields are boxed Long, so an unset record holds null here
     * rather than zero.
     */
    private Long moduleOrder;
    private Long moduleType;
    private Long moduleValid;
    private String moduleHost;
    private String moduleContextpath;
    private String moduleMemo;
    private String moduleFlow;

    /**
     * Creates an instance with every field null; the object is meant to be filled afterwards
     * through the setters.
     */
    public Module() {
    }
    
    public String getHelpPage() {
        return helpPage;
    }

    public String getModuleContextpath() {
        return moduleContextpath;
    }

    public String getModuleDisplay() {
        return moduleDisplay;
    }

    public String getModuleEntry() {
        return moduleEntry;
    }

    public String getModuleFlow() {
        return moduleFlow;
    }

    public String getModuleHost() {
        return moduleHost;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getModuleMemo() {
        return moduleMemo;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getModuleOpcode() {
        return moduleOpcode;
    }

    public Long getModuleOrder() {
        return moduleOrder;
    }

    public String getModulePicBig() {
        return modulePicBig;
    }

    public String getModulePicSmall() {
        return modulePicSmall;
    }

    public Long getModuleType() {
        return moduleType;
    }

    public Long getModuleValid() {
        return moduleValid;
    }

    public String getPmoduleId() {
        return pmoduleId;
    }

    public void setHelpPage(String helpPage) {
        this.helpPage = helpPage;
    }

    public void setModuleContextpath(String moduleContextpath) {
        this.moduleContextpath = moduleContextpath;
    }

    public void setModuleDisplay(String moduleDisplay) {
        this.moduleDisplay = moduleDisplay;
    }

    public void setModuleEntry(String moduleEntry) {
        this.moduleEntry = moduleEntry;
    }

    public void setModuleFlow(String moduleFlow) {
        this.moduleFlow = moduleFlow;
    }

    public void setModuleHost(String moduleHost) {
        this.moduleHost = moduleHost;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setModuleMemo(String moduleMemo) {
        this.moduleMemo = moduleMemo;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setModuleOpcode(String moduleOpcode) {
        this.moduleOpcode = moduleOpcode;
    }

    public void setModuleOrder(Long moduleOrder) {
        this.moduleOrder = moduleOrder;
    }

    public void setModulePicBig(String modulePicBig) {
        this.modulePicBig = modulePicBig;
    }

    public void setModulePicSmall(String modulePicSmall) {
        this.modulePicSmall = modulePicSmall;
    }

    /**
     * Accepts any Long, including null or a value outside MODULETYPE_FOLDER, MODULETYPE_FUNCTION
     * and MODULETYPE_OPERATION.
     */
    public void setModuleType(Long moduleType) {
        this.moduleType = moduleType;
    }

    /**
     * Accepts any Long, including null or a value other than MODULEVALID_VALID and
     * MODULEVALID_INVALID.
     */
    public void setModuleValid(Long moduleValid) {
        this.moduleValid = moduleValid;
    }

    public void setPmoduleId(String pmoduleId) {
        this.pmoduleId = pmoduleId;
    }

}
