/*
 * Seeds an in-memory H2 database with three ftp_server rows, loads the service the way the Puff
 * host does, and checks the lookups and the paging against those rows.
 */
package cn.ralsavio.ftp.service.impl;

import cn.ralsavio.common.model.CommonParam;
import cn.ralsavio.ftp.StartInJar;
import cn.ralsavio.ftp.model.FtpServer;
import cn.ralsavio.ftp.service.FtpServerService;

import com.puff.ioc.BeanFactory;
import com.puff.jdbc.core.PageRecord;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/** The service as the Puff host loads it, on an in-memory H2 database. */
class FtpServiceImplTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the seeding connection closes,
     * and INIT runs schema.sql when a connection opens.
     */
    static final String URL = "jdbc:h2:mem:ftptest;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'";
    static FtpServerService service;

    @BeforeAll
    static void load() throws Exception {
        // Set before the service loads, so its queries reach this database.
        System.setProperty("jdbc.url", URL);
        try (Connection conn = DriverManager.getConnection(URL, "sa", "")) {
            // The insertion order img, doc, bak is what the list and paging assertions rely on.
            conn.createStatement().execute("insert into ftp_server values "
                    + "('img', 'ftp', '127.0.0.1', 21, 'u1', 'p1', '/img', 'UTF-8', '1', '0'), "
                    + "('doc', 'ftp', '127.0.0.2', 2121, 'u2', 'p2', '/doc', 'GBK', '0', null), "
                    + "('bak', 'sftp', '127.0.0.3', 22, 'u3', 'p3', '/', 'UTF-8', '0', '5000')");
        }
        new StartInJar().run();
        service = BeanFactory.getBean("ftpServerService");
    }

    static List<String> names(List<FtpServer> servers) {
        return servers.stream().map(FtpServer::getServer_name).collect(Collectors.toList());
    }

    static PageRecord<FtpServer> page(String name, int page, int pageSize) {
        FtpServer filter = new FtpServer();
        filter.setServer_name(name);
        CommonParam param = new CommonParam();
        param.setPage(page);
        param.setPageSize(pageSize);
        return service.paging(filter, param);
    }

    @Test
    void findByNameAndByType() {
        FtpServer doc = service.findByName("doc");
        assertEquals("127.0.0.2", doc.getServer_ip());
        assertEquals(2121, doc.getPort());
        assertFalse(doc.isPasvMode());
        assertEquals("0", doc.getTimeout());
        assertEquals("bak", service.findByType("sftp").getServer_name());
        assertNull(service.findByName("none"));
        // The two ftp rows come back in insertion order.
        assertEquals(List.of("img", "doc"), names(service.findListByType("ftp")));
    }

    @Test
    void pagingFiltersByNameAndCountsEveryRow() {
        PageRecord<FtpServer> byName = page("doc", 1, 10);
        assertEquals(1, byName.getTotal());
        assertEquals(List.of("doc"), names(byName.getList()));

        // Page 2 of size 2 skips (2-1)*2 = 2 rows, img and doc, leaving bak; the total still
        // counts all three.
        PageRecord<FtpServer> second = page(null, 2, 2);
        assertEquals(3, second.getTotal());
        assertEquals(List.of("bak"), names(second.getList()));

        // An empty name is expected to filter nothing, just like null.
        assertEquals(3, page("", 1, 10).getTotal());
    }
}
