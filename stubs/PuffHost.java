// Plays the Puff host's part, which no registry serves: loads the service as the host does and runs
// its four queries with the server_name and server_type given as arguments.
import cn.ralsavio.common.model.CommonParam;
import cn.ralsavio.ftp.StartInJar;
import cn.ralsavio.ftp.model.FtpServer;
import cn.ralsavio.ftp.service.FtpServerService;

import com.puff.ioc.BeanFactory;
import com.puff.jdbc.core.PageRecord;

public class PuffHost {

	public static void main(String[] args) {
		new StartInJar().run();
		FtpServerService service = BeanFactory.getBean("ftpServerService");

		PageRecord<FtpServer> page = service.paging(new FtpServer(), new CommonParam());
		System.out.println("paging: " + page.getTotal() + " in all");
		page.getList().forEach(PuffHost::print);
		System.out.print("findByName " + args[0] + ": ");
		print(service.findByName(args[0]));
		System.out.print("findByType " + args[1] + ": ");
		print(service.findByType(args[1]));
		System.out.println("findListByType " + args[1] + ":");
		service.findListByType(args[1]).forEach(PuffHost::print);
	}

	private static void print(FtpServer s) {
		System.out.println(s == null ? "none" : s.getServer_name() + " " + s.getServer_type() + " " + s.getServer_ip() + ":" + s.getPort() + " "
				+ s.getUsername() + " " + s.getPath() + " " + s.getEncoding() + " pasv=" + s.getPasv_mode() + " timeout=" + s.getTimeout());
	}
}
