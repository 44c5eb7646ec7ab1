package arc.shell;

import app.core.Interp;
import app.core.Command;
import app.core.TclObject;
import app.core.Executable;

class Shell$TclCmdHandler
    implements Command
{
    private Shell shell;

    private Shell$TclCmdHandler(Shell shell)
    {
        this.shell = shell;
    }

    @Override
    public final void execute(Interp interp, TclObject[] objv)
        throws Shell$ExTclPassthrough
    {
        String cmd = objv[0].toString();
        String[] argv;
        if (objv.length > 1) {
            argv = new String[objv.length - 1];

            for(int i = 1; i < objv.length; ++i) {
                argv[i - 1] = objv[i].toString();
            }
        } else {
            argv = null;
        }

        Shell sh = this.shell;
        Executable e = (Executable)sh.commands.get(cmd);
        if (e == null) {
            throw new Shell$ExTclPassthrough(new Exception("command '" + cmd + "' is unknown"));
        } else {
            try {
                sh.interp.setResult(e.execute(sh, cmd, argv, sh.out));
            } catch (Shell$ExExit exit) {
                return;
            } catch (Throwable t) {
                throw new Shell$ExTclPassthrough(t);
            }
        }
    }

    Shell$TclCmdHandler(Shell shell, byte unused)
    {
        this(shell);
    }
}
