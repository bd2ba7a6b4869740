package net.tordevel;

import com.obrizo.ui.module.ModularApplication;
import com.obrizo.ui.module.Module;

import java.util.ArrayList;
import java.util.List;

import net.tordevel.module.task.TaskViewerModule;

import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;

/**
 * The program's application: one window holding its modules.
 */
public class TordevelApp extends ModularApplication
{
	@Override
	protected List<Module> initModules() {
		List<Module> modules = new ArrayList<Module>();
		modules.add(new TaskViewerModule());
		return modules;
	}
	
	@Override
	protected FrameView initFrameView() {
		return new FrameView(this);
	}
	
	/**
	 * The launched application, or the framework's placeholder when none was launched, as when a
	 * module runs alone.
	 */
	public static Application getApplication() {
		return Application.getInstance();
	}
	
	public static void main(String[] args) {
		launch(TordevelApp.class, args);
	}
}
