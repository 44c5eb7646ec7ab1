/*
 * Checks a supplied parameter set against a list of declared parameters: each required one must be
 * present, and each supplied name must be declared and hold a value its type accepts. The static
 * validate entry treats a null spec as declaring nothing, so any supplied parameter fails.
 * Parameters are added with addParameter before validation, and the first problem found is thrown
 * as a checked exception.
 */
package app.core;

import arc.parameter.ExInvalidParameterValue;
import arc.parameter.ExParameterNotFound;
import arc.parameter.ExUnexpectedParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class ParameterValidator {

    private List<Parameter> parameters = null;

    public static void validate(ParameterValidator spec, ParameterSet parameters)
            throws ExInvalidParameterValue, ExParameterNotFound, ExUnexpectedParameter {

        if (spec == null) {
            if (parameters != null && parameters.size() > 0) {
                // Only the first name the set's iteration yields is reported; for a hash map that
                // order need not match insertion order.
                throw new ExUnexpectedParameter(parameters.getNames().iterator().next());
            }
        } else {
            spec.validateAgainst(parameters);
        }
    }

    private void validateAgainst(ParameterSet parameters) throws ExInvalidParameterValue, ExParameterNotFound,
            ExUnexpectedParameter {

        Set<String> supplied_names = null;

        if (parameters != null) {
            supplied_names = parameters.getNames();
        }

        // With nothing supplied, the check passes if nothing is declared, otherwise it fails on
        // the first required parameter in declaration order.
        if (supplied_names == null || supplied_names.isEmpty()) {

            if (ReadBuffer.isNullOrEmpty(this.parameters)) {
                return;
            }

            for (Parameter param : this.parameters) {
                if (param.getRequiredCount() > 0) {
                    // parameter not found in provided parameters, and is required
                    throw new ExParameterNotFound(param.name);
                }
            }
        } else {

            if (ReadBuffer.isNullOrEmpty(this.parameters)) {
                // a parameter was supplied, while none are expected
                throw new ExUnexpectedParameter(supplied_names.iterator().next());
            }

            // Required parameters are checked before any type validation, so a missing required
            // one is reported ahead of an invalid value.
            for (Parameter param : this.parameters) {
                if (param.getRequiredCount() > 0) {
                    String parameter_value = parameters.getValue(param.name);
                    if (parameter_value == null) {
                        // parameter not found in provided parameters, and is required
                        throw new ExParameterNotFound(param.name);
                    }
                }
            }

            // Each supplied name is matched by a linear scan of the declared list, so n supplied
            // and m declared cost up to n times m comparisons. The first declared match decides,
            // so a later declaration with the same name is never consulted.
            for (String name : supplied_names) {

                String value = parameters.getValue(name);

                boolean found = false;
                for (Parameter parameter : this.parameters) {
                    if (parameter.name.equals(name)) {
                        found = true;
                        if (!parameter.type.isValid(value)) {
                            throw new ExInvalidParameterValue(parameter.name, value, parameter.type.describe());
                        }
                        break;
                    }
                }
                if (!found) {
                    throw new ExUnexpectedParameter(name);
                }

            }
        }

    }

    /**
     * The list is created on first add, so a validator with nothing added accepts only empty or
     * null sets.
     */
    public final void addParameter(Parameter parameter) {
        if (this.parameters == null) {
            this.parameters = new ArrayList<Parameter>();
        }

        this.parameters.add(parameter);
    }

}
