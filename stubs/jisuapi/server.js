// Stands in for the remote data API (api.jisuapi.com), which can't be reached here. Answers
// POST /mengzi/chapter and /mengzi/search, and nothing else, from mengzi.json beside it.
// Usage: node server.js http://127.0.0.1:PORT (the address that OkhttpUtil's setting names).
const http = require('http');
const chapters = require('./mengzi.json');

function chapter() {
  const result = chapters.map(c => ({
    chapterid: c.chapterid, chaptername: c.chaptername, parentid: c.parentid,
    list: c.list.map(p => ({detailid: p.detailid, name: p.name})),
  }));
  return {status: 0, msg: 'ok', result};
}

function search(keyword) {
  const list = chapters.flatMap(c => c.list)
    .filter(p => keyword && (p.name.includes(keyword) || p.content.includes(keyword)));
  if (list.length === 0) return {status: 203, msg: '没有信息'};
  return {status: 0, msg: 'ok', result: {total: list.length, pagenum: 1, pagesize: list.length, list}};
}

const url = new URL(process.argv[2]);
http.createServer((req, res) => {
  let body = '';
  req.on('data', chunk => body += chunk);
  req.on('end', () => {
    const form = new URLSearchParams(body);
    let answer;
    if (req.method === 'POST' && req.url === '/mengzi/chapter') answer = chapter();
    else if (req.method === 'POST' && req.url === '/mengzi/search') answer = search(form.get('keyword'));
    else {
      res.writeHead(404);
      return res.end();
    }
    res.writeHead(200, {'Content-Type': 'application/json; charset=utf-8'});
    res.end(JSON.stringify(answer));
  });
}).listen(url.port, url.hostname);
