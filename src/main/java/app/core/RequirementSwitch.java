package app.core;

import arc.config.SimpleConfigParser;

// switch table mapping SimpleConfigParser.Requirement constants to case numbers
public final class RequirementSwitch {
    
    /**
     * Sized from the enum at run time; constants not assigned below keep 0.
     */
    public static final int[] $SwitchMap$arc$config$SimpleConfigParser$Requirement = new int[SimpleConfigParser.Requirement.values().length];

    static {
	// A constant missing at run time leaves its slot 0 instead of failing class initialization.
	try {
	    $SwitchMap$arc$config$SimpleConfigParser$Requirement[SimpleConfigParser.Requirement.MANDATORY.ordinal()] = 1;
	} catch (NoSuchFieldError e) {
	    // constant not present at run time
	}
    }
}
