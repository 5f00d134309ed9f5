package org.selnetia.indexing.indexing;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.GenericServlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.selnetia.indexing.util.FileTools;

/**
 * Erase permite stergerea logica a unui fisier. Fisierul nu este sters din
 * index decat dupa optimizarea acestuia.
 */
public class Erase extends GenericServlet {

	/**
	 * constructor
	 */
	public Erase() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.Servlet#service(javax.servlet.ServletRequest,
	 *      javax.servlet.ServletResponse)
	 */
        
	public void service(final ServletRequest req, final ServletResponse resp)
			throws ServletException, IOException {

            String url = req.getParameter("url");
            
            PrintWriter out = resp.getWriter();
   
            out.println("<head><title>Supprimation</title></head>");
            out.println("<body>");
            File index = new File(FileTools.getParent() + "/webapps/proiectTomcat/indexSaroumane");

            if (index.exists() == false) {
                out.println("<p>Error: l'index n'est pas encore créé. Veuillez créer l'index et puis essayer de nouveau!" + "</p>");
            } else {
                try {
                    boolean deleted = delete(index, url);
                    if(deleted)
                        out.println("<p>Le fichier a été effacé avec succès!</p>");
                    else
                        out.println("<p>Fichier inexistent! Veuillez essayer de nouveau...</p>");
                } catch (IOException ioe) {
                    out.println("<p>An error occured...</p>");
                }
            }
            out.println("</body></html>");
            out.close();
	}



	/**
	 * Marcheaza un document ca fiind sters pentru ult. op. de optimizare
	 *
	 * @param indexDir locatia indexului
	 * @param url adresa completa (url + "/" + nume) a documentului
	 *
	 * @return boolean true daca documentul a fost gasit si marcat ca sters
	 * @throws IOException daca indexul nu poate fi citit sau modificat
	 */

	private boolean delete(File indexDir, String url) throws IOException {

		IndexReader reader = null;
		try {
			Directory dir = FSDirectory.getDirectory(indexDir, false);
			reader = IndexReader.open(dir);

                        String adress = null;
                        String name = null;
                        int n = reader.numDocs();
			for (int i = 0; i < n; i++) {
				if (!reader.isDeleted(i)) {
					Document d = reader.document(i);
                                        adress = d.get("url");
                                        name = d.get("nume");
                                        adress = adress + "/" + name;
                                        if(adress.equals(url))
                                            {
                                                reader.delete(i);
                                                reader.close();
                                                dir.close();
                                                return true;
                                            }
				} else n++;
			}
			reader.close();
			dir.close();

		} catch (IOException ioe) {
			ioe.printStackTrace();
			if (reader != null) try { reader.close(); } catch (IOException e) { }
                        throw ioe;
		}
                return false;
	}
}
